package com.example.virgin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * Hosts the terms and privacy tabs, opened at the page the "type" extra names, or the notice board
 * when started with the extra "fragment" = "notice_board".
 */
class TermsPrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_privacy)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val showNotices = intent.getStringExtra("fragment") == "notice_board"
        title = if (showNotices) "Notice Board" else "Terms & Privacy"
        if (savedInstanceState == null) {
            val fragment = if (showNotices) {
                NoticeBoardFragment()
            } else {
                TermsPrivacyFragment().apply { arguments = bundleOf("type" to intent.getStringExtra("type")) }
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
