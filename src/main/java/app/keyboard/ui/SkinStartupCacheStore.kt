/*
 * Persists a selected-skin startup plan as a versioned binary record sealed with a SHA-256 digest,
 * and reads it back. encode writes the identity fields, then resources and targets in sorted key
 * order, and appends the digest. decode checks length, digest and version, returning null when any
 * of them fails, then rebuilds the maps, throwing on counts out of range, duplicates or trailing
 * bytes. isValid checks a plan's internal consistency on its own. The first constructor only
 * derives file locations under a directory; the second reuses the same fields to hold a store, a
 * plan and a fresh flag.
 */
package app.keyboard.ui

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.Serializable
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class SkinStartupCacheStore {
    val startupDir: Any
    val cacheFile: Any
    val tempFile: Serializable

    /**
     * Both the cache and its temporary file sit in the ime-startup subdirectory; nothing is
     * created on disk here.
     */
    constructor(dir: File) {
        startupDir = File(dir, "ime-startup")
        cacheFile = File(startupDir as File, "selected-skin-v1.cache")
        tempFile = File(startupDir as File, "selected-skin-v1.cache.tmp")
    }

    // Same fields reused to hold a store, a cache snapshot and a one-shot flag.
    constructor(store: SkinStartupCacheStore, cache: SkinStartupPlan) {
        startupDir = store
        cacheFile = cache
        tempFile = AtomicBoolean()
    }

    companion object {
        private const val VERSION = 2
        /**
         * Length of a SHA-256 digest, which ends every encoded record.
         */
        private const val TRAILER_BYTES = 32
        /**
         * The payload, digest excluded, may use at most 1048576 - 32 = 1048544 bytes.
         */
        private const val MAX_STATE_BYTES = 1024 * 1024
        private const val MAX_ENTRIES = 4096
        val LOCK = Any()

        /**
         * Also requires equal key sets across targets, bounds and samples, and every target name
         * among the resource values. Sizes must be positive, and the sample sizes must be
         * identical to those recomputed from bounds, targets and budget, with their estimate
         * fitting the budget.
         */
        fun isValid(cache: SkinStartupPlan): Boolean {
            val plan = cache.identity

            // abs(x) <= Float.MAX_VALUE is false for infinities and NaN, and > 0f drops zero and
            // negatives, so only finite positive densities pass.
            return !plan.contentId.isBlank() &&
                plan.displayWidth > 0 &&
                abs(Float.fromBits(plan.densityBits)) <= Float.MAX_VALUE &&
                Float.fromBits(plan.densityBits) > 0f &&
                plan.memoryBudget > 0 &&
                cache.resources.size <= MAX_ENTRIES &&
                cache.targets.size <= MAX_ENTRIES &&
                cache.targets.keys == cache.bounds.keys &&
                cache.targets.keys == cache.samples.keys &&
                cache.resources.values.containsAll(cache.targets.keys) &&
                cache.resources.all { (path, checksum) ->
                    path.isBlank().not() && checksum.isBlank().not()
                } &&
                cache.bounds.values.all { it.width > 0 && it.height > 0 } &&
                cache.targets.values.all { it > 0 } &&
                cache.samples == decodeSampleSizes(
                    cache.bounds,
                    cache.targets,
                    plan.memoryBudget,
                ) &&
                estimateSampledBytes(cache.samples, cache.bounds) <= plan.memoryBudget
        }

        // Payload followed by its SHA-256 digest.
        fun encode(cache: SkinStartupPlan): ByteArray {
            val buffer = ByteArrayOutputStream()
            DataOutputStream(buffer).use { output ->
                val plan = cache.identity
                output.writeInt(VERSION)
                output.writeLong(plan.appVersion)
                output.writeUTF(plan.appVersionName)
                output.writeUTF(plan.skinId)
                output.writeInt(plan.skinVersion)
                output.writeUTF(plan.contentId)
                output.writeInt(plan.displayWidth)
                output.writeInt(plan.densityBits)
                output.writeLong(plan.memoryBudget)
                output.writeInt(cache.resources.size)
                // Sorting makes equal maps encode to equal bytes whatever their iteration order.
                cache.resources.toSortedMap().forEach { (path, checksum) ->
                    output.writeUTF(path)
                    output.writeUTF(checksum)
                    // Fails with IllegalStateException as soon as the payload outgrows the limit,
                    // before the digest is added.
                    check(buffer.size() <= MAX_STATE_BYTES - TRAILER_BYTES)
                }
                output.writeInt(cache.targets.size)
                cache.targets.toSortedMap().forEach { (name, width) ->
                    output.writeUTF(name)
                    output.writeInt(width)
                    // getValue throws if bounds or samples lack a target name; isValid demands
                    // matching key sets.
                    output.writeInt(cache.bounds.getValue(name).width)
                    output.writeInt(cache.bounds.getValue(name).height)
                    output.writeInt(cache.samples.getValue(name))
                    check(buffer.size() <= MAX_STATE_BYTES - TRAILER_BYTES)
                }
            }

            val payload = buffer.toByteArray()
            check(payload.size <= MAX_STATE_BYTES - TRAILER_BYTES)
            val digest = MessageDigest.getInstance("SHA-256").digest(payload)

            return payload + digest
        }

        fun decode(bytes: ByteArray): SkinStartupPlan? {
            // At least one payload byte is required; an input of 32 bytes or fewer yields null.
            if (bytes.size <= TRAILER_BYTES) return null
            val payload = bytes.copyOfRange(0, bytes.size - TRAILER_BYTES)
            val checksum = bytes.copyOfRange(payload.size, bytes.size)
            // MessageDigest.isEqual compares in time independent of where the bytes differ.
            if (
                !MessageDigest.isEqual(
                    checksum,
                    MessageDigest.getInstance("SHA-256").digest(payload),
                )
            ) {
                return null
            }

            DataInputStream(ByteArrayInputStream(payload)).use { input ->
                if (input.readInt() != VERSION) return null
                val plan =
                    SkinStartupPlanIdentity(
                        appVersion = input.readLong(),
                        appVersionName = input.readUTF(),
                        skinId = input.readUTF(),
                        skinVersion = input.readInt(),
                        contentId = input.readUTF(),
                        displayWidth = input.readInt(),
                        densityBits = input.readInt(),
                        memoryBudget = input.readLong(),
                    )
                val resources = mutableMapOf<String, String>()
                val resourceCount = input.readInt()
                require(resourceCount in 0..MAX_ENTRIES)
                repeat(resourceCount) {
                    // A repeated path throws instead of overwriting, and a truncated stream throws
                    // EOFException from the reads.
                    check(resources.put(input.readUTF(), input.readUTF()) == null)
                }

                val targets = mutableMapOf<String, Int>()
                val bounds = mutableMapOf<String, SkinImageBounds>()
                val samples = mutableMapOf<String, Int>()
                val targetCount = input.readInt()
                require(targetCount in 0..MAX_ENTRIES)
                repeat(targetCount) {
                    val name = input.readUTF()
                    check(targets.put(name, input.readInt()) == null)
                    bounds[name] =
                        SkinImageBounds(
                            input.readInt(),
                            input.readInt(),
                        )
                    samples[name] = input.readInt()
                }
                // Bytes left after the last target mean the layout disagrees, so decoding throws.
                check(input.available() == 0)

                // Resources are copied into a LinkedHashMap that keeps their sorted read order.
                return SkinStartupPlan(
                    plan,
                    LinkedHashMap(resources),
                    targets,
                    bounds,
                    samples,
                )
            }
        }
    }
}
