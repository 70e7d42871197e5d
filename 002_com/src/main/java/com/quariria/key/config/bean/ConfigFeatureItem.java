package com.quariria.key.config.bean;

/**
 * Sdk支持的一个配置项.
 */
public class ConfigFeatureItem {
}
