package com.up366.mobile.exercise.test;

/**
 * One entry of the test menu, numbered from 1.
 */
public class TestMenu {

    private static final String[] NAMES = {"单元测验", "期中测验", "期末测验", "模拟考试"};

    private final String name;

    public TestMenu(int id) {
        name = NAMES[id - 1];
    }

    public String getName() {
        return name;
    }
}
