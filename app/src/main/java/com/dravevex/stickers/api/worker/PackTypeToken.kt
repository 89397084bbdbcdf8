/*
 * Holds the PackApi type so that Gson in DeletePackWorker can parse its input.
 */
package com.dravevex.stickers.api.worker

import com.dravevex.stickers.api.database.entity.PackApi
import com.google.gson.reflect.TypeToken

class PackTypeToken : TypeToken<PackApi>()
