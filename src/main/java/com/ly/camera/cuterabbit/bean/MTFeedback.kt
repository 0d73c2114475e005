/*
 * Feedback body for api/feedback, with required content and an optional contact.
 */
package com.ly.camera.cuterabbit.bean

data class MTFeedback(val content: String, val contact: String? = null)
