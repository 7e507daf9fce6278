package com.galbeno.identiza.userexits;

/**
 * 
 * 
 * This is an Identifier Interface for Custom Utils User Exit
 */
public interface UserExitObject {

}
