/*
 * Plain data holder with public name, phone number and password fields, no behavior.
 */
package com.daltetec.com.xichuangzhu.model;

public class User {

    public String name;

    public String phonenumber;

    public String password;

}
