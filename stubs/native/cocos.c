/* Stand-in for the game's native library (libcocos.so), the Cocos engine and the game built
 * for Android. It holds no code: AppActivity only loads it. */
