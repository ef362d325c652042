// Stand-in for Keypr's mobile key SDK, which isn't served: it answers as a hotel service that
// isn't there, so the app's own error paths run. Only the members the app calls.
package com.keypr.mobilesdk

import io.reactivex.Observable

class KeyprMobileSdk {
    fun getGuestEmail(reservationId: String): String =
        throw IllegalStateException("Keypr service not available (reservation $reservationId)")

    fun getEmailFolioObservable(reservationId: String, email: String): Observable<Unit> =
        Observable.error(IllegalStateException("Keypr service not available"))

    // No Keypr account is signed in without the service.
    fun getAccountEmail(): String? = null

    fun getInitKeyObservable(reservationId: String): Observable<Unit> =
        Observable.error(IllegalStateException("Keypr service not available"))

    fun getUnlockObservable(reservationId: String): Observable<Unit> =
        Observable.error(IllegalStateException("Keypr service not available"))

    fun getCheckInObservable(reservationId: String): Observable<Unit> =
        Observable.error(IllegalStateException("Keypr service not available"))

    fun getCheckOutObservable(reservationId: String): Observable<Unit> =
        Observable.error(IllegalStateException("Keypr service not available"))
}
