package com.jalvetro.dexguard.runtime.markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marker for methods; retained in the class file but not at runtime.

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PublicVisibilityMarker {}
