package com.galbeno.identiza.userexits;

import java.io.Serializable;

/**
 * An Object to hold information to be passed to user exit implementers intermittantly
 * 
 */
public class TimerObject implements UserExitObject, Serializable {

}
