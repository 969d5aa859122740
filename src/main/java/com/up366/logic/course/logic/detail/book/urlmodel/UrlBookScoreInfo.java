package com.up366.logic.course.logic.detail.book.urlmodel;

/**
 * A unit's score entry of a course book (same shape as UrlUnitRecord).
 */
public class UrlBookScoreInfo extends UrlUnitRecord {
}
