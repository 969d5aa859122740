package com.up366.logic.course.logic.detail.book.urlmodel;

/**
 * Goods (product) details of a book; no field is read yet.
 */
public class UrlGoodsInfo {
}
