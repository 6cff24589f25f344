/*
 * Names search request parameters; each constant holds the parameter string that getParam returns.
 */
package com.drarovex.sdk.search;

public enum WordSearchParam {
  Q("q"),
  TOKEN("token"),
  BOOK_ID("bookId"),
  STROKE_FILTER("strokeFilter");

  private String param;

  private WordSearchParam(String param) {
    this.param = param;
  }

  public String getParam() {
    return this.param;
  }
}
