// Stand-in for Keypr's mobile key SDK, which isn't served: it answers as a hotel service that
// isn't there, so the app's own error paths run. Only the members the app calls.
package com.keypr.mobilesdk

import io.reactivex.Observable

class KeyprMobileSdk {
    fun getGuestEmail(reservationId: String): String =
        throw IllegalStateException("Keypr service not available (reservation $reservationId)")

    fun getEmailFolioObservable(reservationId: String, email: String): Observable<Unit> =
        Observable.error(IllegalStateException("Keypr service not available"))
}
