/*
 * Internal shorthand that forwards to DataSource.requestFeedback and returns its result unchanged.
 */
package app.feedback.viewmodel.getfeedback.coroutine.datasource

import com.ly.camera.cuterabbit.bean.MTFeedback

internal suspend fun DataSource.feedback(mtFeedback: MTFeedback) = requestFeedback(mtFeedback)
