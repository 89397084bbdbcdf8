package com.dravevex.stickers.api.worker

import com.dravevex.stickers.api.database.entity.StickerApi

import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the StickerApi type when serializing sticker work input.
 */
class StickerTypeToken : TypeToken<StickerApi>()
