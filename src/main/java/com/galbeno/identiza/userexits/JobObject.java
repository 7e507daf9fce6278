package com.galbeno.identiza.userexits;

import java.io.Serializable;

/**
 * An Object to hold information to be passed to user exit implementers requested programatically (not launched from the
 * UI).
 * 
 */
public class JobObject implements UserExitObject, Serializable {

}
