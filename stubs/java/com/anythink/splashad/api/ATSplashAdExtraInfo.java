package com.anythink.splashad.api;

/**
 * STAND-IN for the extra information TopOn gives when a splash closes; the stand-in has none.
 */
public class ATSplashAdExtraInfo {
}
