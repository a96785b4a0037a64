/*
 * An empty class that declares no fields and no methods.
 */
package com.journaldev.retrofitintro.pojo;

public class UserList {
}
