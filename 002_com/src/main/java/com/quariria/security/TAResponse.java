/*
 * Result of a SecurityEngine call; isSuccess is true only for code 0, which is also the field's
 * default value.
 */
package com.quariria.security;

public class TAResponse  {

    public int code;

    public boolean isSuccess(){
        if (code == 0){
            return true;
        }
        return false;
    }

    public String message; // 错误说明

    public byte[] data; // 详细数据

}
