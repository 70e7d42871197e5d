/*
 * Holds a VIN, a kpre string and an integer vckLength in public fields.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;

public class SharedKeyKpreResponseBean implements Serializable{
    public String vin;
    public String kpre;
    public int vckLength;
}
