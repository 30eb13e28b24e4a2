/*
 * Empty result type for completing registration; it holds no fields.
 */
package com.dalbero.tvdirect.webservice.data;

public class CompleteRegisterResponse {
}
