package com.valmetia.newime.app

import android.graphics.Rect
import android.os.Build
import android.view.accessibility.AccessibilityNodeInfo
import app.ui3.AccessibilityReadingSnapshot

/** Reads a node into a snapshot; [text] and [description] from the event win over the node's own. */
internal fun eventSnapshot(
    node: AccessibilityNodeInfo,
    bounds: Rect,
    isPassword: Boolean,
    text: String?,
    description: String?,
) = AccessibilityReadingSnapshot(
    packageName = node.packageName?.toString() ?: "",
    windowId = node.windowId,
    className = node.className?.toString() ?: "",
    bounds = bounds.toShortString(),
    text = text ?: node.text?.toString(),
    sourceDescription = description ?: node.contentDescription?.toString(),
    editable = node.isEditable,
    password = isPassword || node.isPassword,
    visible = node.isVisibleToUser,
    dataSensitive = Build.VERSION.SDK_INT >= 34 && node.isAccessibilityDataSensitive,
)

/** Text of this app's own windows, of password fields and of data marked sensitive is never read. */
internal fun isSnapshotEligible(snapshot: AccessibilityReadingSnapshot, ownPackage: String): Boolean =
    snapshot.packageName.isNotBlank() && snapshot.packageName != ownPackage && !snapshot.password && !snapshot.dataSensitive

/** The node's text, else its description, trimmed; null when both are blank. */
internal fun preferredSpokenText(snapshot: AccessibilityReadingSnapshot): String? =
    snapshot.text?.trim()?.takeIf { it.isNotEmpty() } ?: snapshot.sourceDescription?.trim()?.takeIf { it.isNotEmpty() }

/** The same text at the same place of the same window counts as a repeat. */
internal fun fingerprint(snapshot: AccessibilityReadingSnapshot, text: String): String =
    listOf(snapshot.packageName, snapshot.windowId, snapshot.className, snapshot.bounds, text).joinToString("|")
