/*
 * Exposes a patch tab entity's fields as Kotlin properties backed by database attributes. Each
 * getter reads its attribute through RTget with a handle from entitySchema and casts the result,
 * and each setter writes through RTset, so the class holds no field values of its own.
 */
package fleet.diff.frontend

import andel.text.Text

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.api.FileAddress
import fleet.diff.SideBySideDiff
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.navigation.ViewClosingPolicy

import noria.model.ThemeKey

/**
 * The eid, the initialized flag and PatchTabEntity::class go to BaseEntity, and entitySchema
 * supplies the attribute handle for every property below.
 */
class PatchTabEntityGeneratedImpl(
    eid: Int,
    initialized: Boolean,
    public val entitySchema: PatchTabEntityGeneratedSchema,
) : BaseEntity(eid, PatchTabEntity::class, initialized), PatchTabEntity {
    /**
     * The nullable properties return null when their attribute is unset. Generic casts such as
     * Pair<Int, Long> check only the outer type at runtime, because of erasure.
     */
    public override var focusCounter: Pair<Int, Long>?
        get() = RTget(entitySchema.focusCounterAttr) as Pair<Int, Long>?
        set(nv) { RTset(entitySchema.focusCounterAttr, nv) }
    public override var parent: LayoutEntity?
        get() = RTget(entitySchema.parentAttr) as LayoutEntity?
        set(nv) { RTset(entitySchema.parentAttr, nv) }
    public override var useCounter: Pair<Int, Long>?
        get() = RTget(entitySchema.useCounterAttr) as Pair<Int, Long>?
        set(nv) { RTset(entitySchema.useCounterAttr, nv) }
    public override var closingPolicy: ViewClosingPolicy?
        get() = RTget(entitySchema.closingPolicyAttr) as ViewClosingPolicy?
        set(nv) { RTset(entitySchema.closingPolicyAttr, nv) }
    /**
     * displayName, changes, contents, diffs, expandedMap and id are cast to non-null types, so
     * reading one while its attribute holds null throws. They must be set before they are read.
     */
    public override var displayName: String
        get() = RTget(entitySchema.displayNameAttr) as String
        set(nv) { RTset(entitySchema.displayNameAttr, nv) }
    public override var headerFocused: Boolean?
        get() = RTget(entitySchema.headerFocusedAttr) as Boolean?
        set(nv) { RTset(entitySchema.headerFocusedAttr, nv) }
    public override var icon: ThemeKey<String>?
        get() = RTget(entitySchema.iconAttr) as ThemeKey<String>?
        set(nv) { RTset(entitySchema.iconAttr, nv) }
    public override var isDragging: Boolean?
        get() = RTget(entitySchema.isDraggingAttr) as Boolean?
        set(nv) { RTset(entitySchema.isDraggingAttr, nv) }
    public override var changes: List<Delta>
        get() = RTget(entitySchema.changesAttr) as List<Delta>
        set(nv) { RTset(entitySchema.changesAttr, nv) }
    /**
     * Each file address maps to a pair of Text values, and either side of the pair may be null.
     */
    public override var contents: Map<FileAddress, Pair<Text?, Text?>>
        get() = RTget(entitySchema.contentsAttr) as Map<FileAddress, Pair<Text?, Text?>>
        set(nv) { RTset(entitySchema.contentsAttr, nv) }
    public override var diffs: Map<FileAddress, SideBySideDiff>
        get() = RTget(entitySchema.diffsAttr) as Map<FileAddress, SideBySideDiff>
        set(nv) { RTset(entitySchema.diffsAttr, nv) }
    /**
     * The whole ExpandedMap is stored as one attribute value, so a change reaches the database
     * only by assigning a new value through this setter.
     */
    public override var expandedMap: ExpandedMap
        get() = RTget(entitySchema.expandedMapAttr) as ExpandedMap
        set(nv) { RTset(entitySchema.expandedMapAttr, nv) }
    public override var id: String
        get() = RTget(entitySchema.idAttr) as String
        set(nv) { RTset(entitySchema.idAttr, nv) }
}
