// Stand-in for IGT's cashless (Resort Wallet) slot device SDK, which can't be had: it answers as a
// slot device that isn't there (connect fails, every other call throws IgtDeviceException), so the
// app's own error paths run. Only the members the app calls.
package com.igt.cashless

class IgtDeviceException(message: String) : Exception(message)

class IgtCashlessDevice {
    suspend fun connect(calibrationAttemptCount: Int?): Boolean = false
    fun disconnect(): Unit = notThere()
    suspend fun transfer(amount: Long): Unit = notThere()
    suspend fun cashOut(amount: Long): Unit = notThere()
    suspend fun activatePointPlay(points: Long): Unit = notThere()
    suspend fun activateXtraCredit(minutes: Long): Unit = notThere()
    fun accountInquiry(amount: Long): Unit = notThere()
    fun cashOutIntercept(amount: Long): Unit = notThere()
    suspend fun uploadDocument(
        fileUri: String,
        transferAmount: Int,
        endpointUrl: String,
        payload: String,
        payloadMeta: Map<String, Any?>,
    ): Unit = notThere()

    private fun notThere(): Nothing = throw IgtDeviceException("No IGT device connected")
}
