/*
 * LitePal table row; id starts 0, url and type start empty.
 */
package com.jalvinor.zhang.calligraphy.entity

import org.litepal.crud.LitePalSupport

class CollectionModel : LitePalSupport() {
    var id: Long = 0
    var url: String = ""
    var type: String = ""
}
