/*
 * Stand-in for firebase-common-ktx's Firebase entry object: the receiver of the Kotlin extension
 * properties such as Firebase.remoteConfig (see app.remoteconfig).
 */
package com.google.firebase.ktx

object Firebase
