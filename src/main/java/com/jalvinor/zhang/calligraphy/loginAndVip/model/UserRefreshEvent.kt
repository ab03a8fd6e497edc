/*
 * Marker class with no fields, so its type alone identifies it.
 */
package com.jalvinor.zhang.calligraphy.loginAndVip.model

class UserRefreshEvent
