/*
 * Declares an empty public class with no fields or methods.
 */
package com.quariria.key.business.personalization;

public class PersonalHelper {

}
