/*
 * The retry text must parse as an integer, or construction throws NumberFormatException.
 */
package com.youzan.mobile.growinganalytics

class ServiceUnavailableException(_msg:String,_retry:String): Exception(_msg) {
  private val retry = Integer.parseInt(_retry)
}
