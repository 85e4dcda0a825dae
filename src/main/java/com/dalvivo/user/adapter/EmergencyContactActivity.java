/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvivo.user.adapter;

public class EmergencyContactActivity    {
}
