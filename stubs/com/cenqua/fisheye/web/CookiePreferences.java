// Stand-in for the FishEye host: a user's view preferences, a plain holder with none set.
package com.cenqua.fisheye.web;

public class CookiePreferences {
}
