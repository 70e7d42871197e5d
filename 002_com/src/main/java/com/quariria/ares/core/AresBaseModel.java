package com.quariria.ares.core;

import java.io.Serializable;

/**
 * 基类
 *
 */
public class AresBaseModel implements Serializable {
}
