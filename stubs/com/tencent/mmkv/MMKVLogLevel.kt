// Stand-in for MMKV's log levels (see MMKV.kt in this folder); the stand-in logs nothing.
package com.tencent.mmkv

enum class MMKVLogLevel { LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone }
