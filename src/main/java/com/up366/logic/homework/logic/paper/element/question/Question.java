package com.up366.logic.homework.logic.paper.element.question;

/**
 * 试卷元素: 题目(仅被引用)
 */
public class Question {
}
