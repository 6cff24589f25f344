package com.daltetec.com.xichuangzhu.books;

import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;

/**
 * 书籍选择监听器接口
 */
public interface BookSelectListener {
    /**
     * 当用户选择图书时触发
     * @param book 选择的图书
     */
    void onBookSelected(Book book);

    /**
     * 当用户选择套装时触发
     * @param bookCollection 选择的套装
     */
    void onBookCollectionSelected(BookCollection bookCollection);

}
