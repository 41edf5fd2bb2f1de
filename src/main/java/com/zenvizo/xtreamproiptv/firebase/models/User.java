package com.zenvizo.xtreamproiptv.firebase.models;

/**
 * A client account as the account service describes it.
 */
public class User {
}
