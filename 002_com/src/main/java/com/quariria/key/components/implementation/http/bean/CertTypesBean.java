/*
 * Payload listing certificate type codes. The setter stores the given list itself, not a copy, and
 * a null argument makes getCertTypes return null.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CertTypesBean implements Serializable {
    private ArrayList<Integer> certTypes = new ArrayList<>();

    public CertTypesBean setCertTypes(ArrayList<Integer> certTypes) {
        this.certTypes = certTypes;
        return this;
    }

    public ArrayList<Integer> getCertTypes() {
        return certTypes;
    }
}
