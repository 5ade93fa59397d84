/*
 * Declares four top-level string constants, reached from Java through DvrManagerKt.
 */
@file:JvmName("DvrManagerKt")

package com.ralratra.vms.data

const val DVR_MARCA_HIKVISION = "HIKVISION"

const val DVR_MARCA_DAHUA = "DAHUA"

const val DVR_MARCA_ONVIF = "ONVIF_GENERICO"

const val DVR_MARCA_OTRA = "OTRA"
