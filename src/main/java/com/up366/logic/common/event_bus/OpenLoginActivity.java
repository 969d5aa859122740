package com.up366.logic.common.event_bus;

/**
 * @Description 打开登录号页面
 */
public class OpenLoginActivity {
}
