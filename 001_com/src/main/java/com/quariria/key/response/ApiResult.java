/*
 * Mutable response envelope filled through chained calls and turned into JSON by toString via
 * Gson. success() and success(data) set code 200, and error() sets code 500 with a fixed message.
 */
package com.quariria.key.response;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public final class ApiResult
{
    private boolean success;    //true/false
    private int code;       //response code
    private String message; //message
    private String error;   //error message
    private Object data;    //data

    /**
     * Leaves data and error untouched, so reusing an instance after error() keeps the old error
     * text.
     */
    public final ApiResult success()
    {
        success = true;
        code = 200;
        message = "successful !";
        return this;
    }

    public final ApiResult success(Object data)
    {
        success = true;
        code = 200;
        message = "successful !";
        this.data = data;
        return this;
    }

    /**
     * Data set earlier stays in place; only success, code, message and error change.
     */
    public final ApiResult error(String error)
    {
        success = false;
        code = 500;
        message = "操作异常";
        this.error = error;
        return this;
    }

    /**
     * Always clears success, so even setCode(200) after success() makes isSuccess() return false.
     */
    public final ApiResult setCode(int code)
    {
        success = false;
        this.code = code;
        return this;
    }

    public final boolean isSuccess()
    {
        return success;
    }

    public final int getCode()
    {
        return code;
    }

    public final String getMessage()
    {
        return message;
    }

    public final ApiResult setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public final String getError()
    {
        return error;
    }

    public final Object getData()
    {
        return data;
    }

    public final ApiResult setData(Object data)
    {
        this.data = data;
        return this;
    }

    @Override
    @NonNull
    public final String toString()
    {
        // A new Gson per call; with Gson's defaults, null fields such as an unset error are left
        // out of the JSON.
        return new Gson().toJson(this);
    }
}
