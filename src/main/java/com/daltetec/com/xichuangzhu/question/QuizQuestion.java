/*
 * Maps the cloud class "QuizBaseQuestion" and gives typed getters for one question's kind, text,
 * image, options, answer, characters and linked work.
 */
package com.daltetec.com.xichuangzhu.question;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

@LCClassName("QuizBaseQuestion")
public class QuizQuestion extends LCObject {
    //类型
    public int getKind(){
        return getInt("kind");
    }
    //问题
    public String getQuestion(){
        return getString("question");
    }
    //图片地址，没有图片时为空
    public String getImage(){
        // Returns "" rather than null when there is no image file.
        if (getLCFile("image")==null) {
            return "";
        }
        return getLCFile("image").getUrl();
    }
    //问题选项
    public  List<String>getOptions(){
        return getList("options");
    }
    //问题答案
    public  String getRight(){
        // The correct answer is stored under "answer".
        return getString("answer");
    }

    public  List<String>getCharacters(){
        return getList("characters");
    }

    public  Works getWorks(){
        // The "work" pointer is cast to Works.
        return (Works) getLCObject("work");
    }
}
