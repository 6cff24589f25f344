/*
 * Empty base activity for book screens, inheriting all behavior from XCZBaseFragmentActivity.
 */
package com.daltetec.com.xichuangzhu.books;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class BookBaseActivity extends XCZBaseFragmentActivity {

}
