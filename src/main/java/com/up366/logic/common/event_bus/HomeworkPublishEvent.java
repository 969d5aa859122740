package com.up366.logic.common.event_bus;

/**
 * @Description 作业布置
 */
public class HomeworkPublishEvent {
}
