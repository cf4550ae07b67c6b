package com.almetro.betsim.android

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test

class SignInTest : AppTest() {

    @Test
    fun firstGoogleSignInCreatesTheProfileAndOpensExplore() {
        signIn()
        val profile = FirebaseFirestore.getInstance().collection("users-profile").document("uid-google-ana").get()
        waitFor { profile.isComplete }
        assertEquals("ana.garcia@example.com", profile.result.getString("email"))
    }
}
