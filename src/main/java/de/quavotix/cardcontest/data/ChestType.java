/*
 * Maps numeric chest type ids to their drawable and display-name resources. Each constant holds
 * its id and two Android resource ids, and getTypeFromId scans the constants in declaration order
 * and falls back to WOOD when nothing matches.
 */
package de.quavotix.cardcontest.data;

import de.quavotix.cardcontest.R;

public enum ChestType {

    WOOD(1, R.drawable.chest_wooden, R.string.chest_wood),
    BRONZE(2, R.drawable.chest_bronze, R.string.chest_bronze),
    SILVER(3, R.drawable.chest_silver, R.string.chest_silver),
    GOLD(4, R.drawable.chest_golden, R.string.chest_gold),
    DIAMOND(5, R.drawable.chest_diamond, R.string.chest_diamond),
    PLATINUM(6, R.drawable.chest_platin, R.string.chest_platinum),
    X(7, R.drawable.chest_x, R.string.chest_x),
    DOUBLE(8, R.drawable.chest_double, R.string.chest_double),
    MONKEY(9, R.drawable.chest_monkey, R.string.chest_monkey),
    SKIN_CHEST(10, R.drawable.chest_skin, R.string.chest_skin),
    TRIPLE(11, R.drawable.chest_triple, R.string.chest_triple);

    public final int typeId;
    public final int imageRes;
    public final int nameRes;

    ChestType(int typeId, int imageRes, int nameRes) {
        this.typeId = typeId;
        this.imageRes = imageRes;
        this.nameRes = nameRes;
    }

    public static ChestType getTypeFromId(int id){
        for(ChestType type : values()){
            if(type.typeId == id){
                return type;
            }
        }
        // An unknown id such as 0 or 12 yields WOOD rather than null, so the result is never null.
        return WOOD;
    }
}
