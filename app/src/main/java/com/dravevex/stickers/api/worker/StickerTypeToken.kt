/*
 * Holds the StickerApi type so that Gson in DeleteStickerWorker can parse its input.
 */
package com.dravevex.stickers.api.worker

import com.dravevex.stickers.api.database.entity.StickerApi
import com.google.gson.reflect.TypeToken

class StickerTypeToken : TypeToken<StickerApi>()
