/*
 * Event payload whose only field, fromHome, stays false until setFromHome is called.
 */
package com.up366.logic.common.event_bus;

public class UpdateCourseStatics {
    private boolean fromHome;

    public void setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
    }
}
