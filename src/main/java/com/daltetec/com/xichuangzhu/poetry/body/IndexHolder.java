/*
 * Immutable holder of one int index, fixed when the object is constructed.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

final class IndexHolder {

    final int index;

    IndexHolder(int index) {
        this.index = index;
    }

}
