package com.app.videostatusapp.model;

import java.io.Serializable;

/**
 * Entry of Data's "setting" list. Nothing in the app reads its fields, so none are mapped.
 */
public class Setting implements Serializable {
}
