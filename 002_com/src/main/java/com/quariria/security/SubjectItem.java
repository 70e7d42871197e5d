package com.quariria.security;

/**
 * 证书请求(CSR)主题中的一项，如 O、OU、CN、C 及其值.
 */
public class SubjectItem {

    public String name;
    public String value;

    public SubjectItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
