/* Stand-in for the Adwo ad SDK's error code (com.sixth.adwoad); the stand-in never fails. */
package com.sixth.adwoad;

public class ErrorCode {
}
