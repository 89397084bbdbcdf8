package com.dravevex.stickers.api.worker

import com.dravevex.stickers.api.database.entity.PackApi

import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the PackApi type when serializing pack work input.
 */
class PackTypeToken : TypeToken<PackApi>()
