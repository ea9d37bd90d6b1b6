import javax.microedition.lcdui.Image;

public final class LinkChecker {

private static int[] slotTypes = new int[] { GameLoader.keyStar, GameLoader.keyPound,

GameLoader.key2, GameLoader.key0,

GameLoader.key0, GameLoader.key9 };

private int[] slotValues2 = new int[] { 0, 0, 0, 0, 0, 0 };
private GameLoader assets;
private boolean paused2;
private boolean paused3;
private boolean finished2;
private int driftCounter;
private Image background;
private boolean doubleTapped;
private int coinTotal;
private int cursorX;
private int cursorY;
private Image backImage;
private int count2;
private int[] expected;
private int focus;
private int[] leftBarValues = new int[2];
private int[] bombCounts = new int[2];
private int elapsed = 0;
private int[] stateValues;
private int[] cursorRange = new int[] { -1, 181 };
private int[] codes;
private int[] fieldIds;
private int[] inputCounts = new int[2];
private int[] discardPile;
private boolean dirtyFlag = false;
private int[] baseX, baseY2, baseZ;
private boolean[] barVisible = new boolean[2];
private int auxCt;
private int attackRounds;
private int auxCz;
private boolean crashed;
private boolean bonusActive;
private boolean autoPlay = false;
private boolean holdFire;

/**
 * index is already a rule record's offset into codes, not a record number. The four blocks check
 * the type on i's heading, j's heading, i's base and j's base, in that order.
 */
private void applyRulesToPair(int index, int i, int j, int type){
boolean bChanged = false;
boolean cChanged = false;

if (readSignedBits(index ,  codes ,196736 , false) == type) {

int id = readSignedBits(index ,  codes ,196733 , false);

if (id == 1) {
bChanged = true;

setTargetHeading(i,stateValues[ j+92  ]);
}
else if (id == 2) {
bChanged = true;
// The pair value at i+94 is forced to 1 only for the applyHeadingAssist call and then put back, so
// the forced value never outlives this rule.
int d = stateValues[ i+94  ];
stateValues[ i+94  ]=1;
applyHeadingAssist( i, j, true);
stateValues[ i+94  ]=d;
}
else if (id == 4) {
int f = stateValues[ i+44  ];

int flipped = (stateValues[ i+26]==2)?1:0;

int k = stateValues[ i+92  ];

// When the side at +26 is 2, the ±90 result is mirrored.
if ((f & 8)>0)
k=(flipped!=0)?-90:90;
else if ((f & 2)>0)
k=(flipped!=0)?90:-90;
setTargetHeading(i, k);
bChanged = true;

}
else if (id == 5) {
int f = stateValues[ i+48  ];

int k = stateValues[ i+92  ];

if ((f & 9)>0)
k=-90;
else if ((f & 6)>0)
k=90;

bChanged = true;
setTargetHeading(i, k);
}
else if (id == 6) {
int f = stateValues[ i+46  ];

// If i has no bits at +46, j's bits are used instead.
if (f==0)f = stateValues[ j+46  ];

int k = stateValues[ i+92  ];

if ((f & 8)>0)
k=-90;
else if ((f & 2)>0)
k=90;
setTargetHeading(i, k);
bChanged = true;
}
else if (id == 3) {
int f = stateValues[ j+92  ];
// Turns i to face away from j's heading: 90 gives -90, -45 gives 135, and 0 gives 180.
setTargetHeading(i, f + (f > 0 ? -180 : 180));
}
}
if (readSignedBits(index ,  codes ,196747 , false) == type) {

int id = readSignedBits(index ,  codes ,131209 , false);

if (id == 1) {
cChanged = true;
setTargetHeading(j,stateValues[ i+92  ]);
}
else if (id == 2) {
cChanged = true;
// The offset divided by 309 gives the record number. Record 24 takes j's direction bits 8 and 2 as
// contact sides before it falls back to the heading assist.
if (index/309==24){

if ((stateValues[ j+44  ]&8)>0)
applyContact( j, 1);
else if ((stateValues[ j+44  ]&2)>0)
applyContact( j, 2);
else{
int d = stateValues[ j+94  ];
stateValues[ j+94  ]=1;
applyHeadingAssist( j, i, true);
stateValues[ j+94  ]=d;
}
}else{
int d = stateValues[ j+94  ];
stateValues[ j+94  ]=1;
applyHeadingAssist( j, i,  true);
stateValues[ j+94  ]=d;
}
}
else if (id == 4) {
cChanged = true;
int f = stateValues[ j+44  ];

int flipped = (stateValues[ j+26]==2)?1:0;

int k = stateValues[ j+92  ];

if ((f & 8)>0)
k=(flipped!=0)?-90:90;
else if ((f & 2)>0)
k=(flipped!=0)?90:-90;
setTargetHeading(j, k);

}
else if (id == 5) {
int f = stateValues[ j+48  ];

int k = stateValues[ j+92  ];

if ((f & 9)>0)
k=-90;
else if ((f & 6)>0)
k=90;
cChanged=true;
setTargetHeading(j, k);
}
else if (id == 6) {
int f = stateValues[ j+46  ];

int k = stateValues[ j+92  ];

if (f==0)f=stateValues[ i+46  ];

if ((f & 8)>0)
k=-90;
else if ((f & 2)>0)
k=90;
setTargetHeading(j, k);
bChanged = true;
}
else if (id == 3) {
int f = stateValues[ i+92  ];
setTargetHeading(j, f + (f > 0 ? -180 : 180));
}

}
if (readSignedBits(index ,  codes ,196742 , false) == type) {

int id = readSignedBits(index ,  codes ,196739 , false);

if (id == 1) {
bChanged = true;

resolveCollision( i,j);

inputCounts[i] = 0;
inputCounts[j] = 0;

}
else if (id == 2) {
bChanged = true;

int x = baseX[i];
int z = baseZ[i];

int f = stateValues[ i+44  ];

if ((f & 8)>0)  x= -2500;
else if ((f & 2)>0) x=2500;
else if ((f & 4)>0)  z=2500;
else if ((f & 1)>0)  z= -2500;

setBase( i, x, baseY2[i], z);

}
else if (id == 3) {
bChanged = true;

int x = baseX[i];
int z = baseZ[i];

int f = stateValues[ i+48  ];

// Bits used here are collected in slot 228. ruleMatches then rejects rules whose flag is set once
// a unit's bits are already in it.
stateValues[228 ]|=f;

if ((f&1)>0) {x=-2500;z=-2000;}
else if ((f&2)>0) {x=2500;z=-2000;}
else if ((f&4)>0) {x=2500;z=2000;}
else if ((f&8)>0) {x= -2500;z=2000;}

setBase( i, x, i, z);

}
else if (id == 5) {
bChanged = true;

// The y passed is i on side 2 and -(i+700) otherwise, so the two sides never share a value.
setBase( i, baseX[i],  (stateValues[ i+26]==2)?i:-(i+700), baseZ[i]);
}
else if (id == 4) {
bChanged = true;

int f;

int x = baseX[i];
int z = baseZ[i];

if ((f = stateValues[ i+46  ])==0)f=stateValues[ j+46  ];

if ((f & 8)>0)
{
x= -5430;
}
else if ((f & 2)>0)
{
x= 5430;
}
else if ((f & 4)>0)
{
z=5430;
}
else if ((f & 1)>0)
{
z=-5430;
}

setBase( i, x, baseY2[i], z);

}

}
if (readSignedBits(index ,  codes ,196752 , false) == type) {

int id = readSignedBits(index ,  codes ,131214 , false);

if (id == 1) {
cChanged = true;

resolveCollision( j,i);
inputCounts[j] = 0;
inputCounts[i] = 0;
}
else if (id == 2) {
cChanged = true;

int x = baseX[j];
int z = baseZ[j];

int f = stateValues[ j+44  ];

if ((f & 8)>0)  x= -2500;
else if ((f & 2)>0) x=2500;
else if ((f & 4)>0)  z=2500;
else if ((f & 1)>0)  z= -2500;

setBase( j, x, baseY2[j], z);

}
else if (id == 3) {
cChanged = true;
int x = baseX[j];
int z = baseZ[j];

int f = stateValues[ j+48  ];

if ((f&1)>0) {x=-2500;z=-2000;}
else if ((f&2)>0) {x=2500;z=-2000;}
else if ((f&4)>0) {x=2500;z=2000;}
else if ((f&8)>0) {x= -2500;z=2000;}

setBase( j, x, j, z);

}
else if (id == 5) {
cChanged = true;

setBase( j, baseX[j],  (stateValues[ j+26]==2)?i:-(j+700), baseZ[j]);
}
else if (id == 4) {
cChanged = true;
int f;
int x = baseX[j];
int z = baseZ[j];

if ((f = stateValues[ j+46  ])==0)f=stateValues[ i+46  ];

if ((f & 8)>0)
{
x=-5430;
}
else if ((f & 2)>0)
{
x= 5430;
}
else if ((f & 4)>0)
{
z=5430;
}
else if ((f & 1)>0)
{
z=-5430;
}
setBase( j, x, baseY2[j], z);

}

}


// Relative motion is refreshed in both directions and then both headings are reapplied. This only
// happens when a branch set a flag, and the id 3 branches set none.
if (bChanged||cChanged) {
updateRelativeMotion(i,j);
updateRelativeMotion(j,i);
setTargetHeading(i, stateValues[ i+92  ]);
setTargetHeading(j, stateValues[ j+92  ]);
}
}

/**
 * Here index is a record number and is scaled by 309. Slot 225 counts repeated d2 == 2 outcomes,
 * and every other outcome of type 2 resets it.
 */
private void resolveEncounter(int index, int slot, int other){
int type;
if ( ( type = readSignedBits(index*309 ,  codes ,131144 , false)  ) > 0) {
int d2 = readSignedBits(index*309 ,  codes ,196682 , false);
if (type == 2) {
if (d2 == 0) {

stateValues[  226 ]=GameLoader.curTime;
stateValues[  225]=0;

// Above 500 at other+24, outside autoPlay, both units are cleared and command 65 is queued instead
// of the usual command 36.
if (stateValues[  other+24]>500&&!autoPlay){

clearHistory(slot);
clearHistory(other);
barVisible[slot]=false;
barVisible[other]=false;
clearSlot2(slot);
clearSlot2(other);
pushCommand( slot, 65, 2, false);
return;

}
initZoneFromSize(other);
pushCommand( slot, 36, 1, false);
return;
}
if (d2 == 1) {
stateValues[  226 ]=GameLoader.curTime;
initZoneFromSize(other);
return;
}
if (d2 == 2) {
stateValues[  225]++;
return;
}
if (d2 == 4) {
stateValues[  225]=0;
if (autoPlay) return;

clearHistory( slot);
clearHistory(other);
barVisible[slot]=false;
barVisible[other]=false;
clearSlot2( slot);

if (other==0&&stateValues[slot+24]<500){
auxCz++;
}
return;
} else
if (d2 == 3){
if (!autoPlay){
clearHistory( slot);
clearHistory(other);
clearSlot2(slot);
}
barVisible[slot]=false;
barVisible[other]=false;
stateValues[  225]=0;
leftBarValues[slot]++;

int k;

int c = readSignedBits((k = stateValues[  211 ]*56),fieldIds ,196608 , false);

// The round ends once the count reaches the record's limit (a limit of 0 means no limit), or once
// lift and bomb counts together reach 5. Otherwise other+24 is set to 600.
if (!autoPlay&&((c>0&&leftBarValues[slot]>=c)|| leftBarValues[slot]+bombCounts[slot]>=5)
) {
// The stored ranges are one less than the record values.
cursorRange[slot]=readSignedBits(k,fieldIds ,589853 , false)-1;
cursorRange[other]=readSignedBits(k,fieldIds ,589862 , false)-1;

if (slot==0){
attackRounds++;
crashed=true;
// auxCt holds how far other+24 exceeds slot+24, and it never goes below 0.
auxCt=stateValues[  other+24]-stateValues[  slot+24];
auxCt=(auxCt<0)?0:auxCt;
}else{
attackRounds=0;
crashed=false;
auxCt=0;
bonusActive=false;
}

beginRound(slot);
}
else
stateValues[  other+24]=600;
return;

}
}
else if (type == 1) {


if (d2 == 0) {
dirtyFlag = true;

if (autoPlay)
stateValues[  other+136 ]=stateValues[  slot+136 ]=0;
else{
int w;

// Maps the value at other+24 linearly onto 0..255. For example, 600 gives 87664880/1000000 = 87
// and 1000 gives 144. The int product overflows once the input passes about 15110.
w=(stateValues[  other+24 ]*141953+2493080)/1000000;

w=(w<255)?w:255;
w=(w<0)?0:w;

applyStatBoost( w, other);

stateValues[  other+136 ] = w;

}

initZoneFromStats( other);
initZoneFromStats(slot);
if (autoPlay){
clearHistory(  slot);
clearHistory(  other);
barVisible[slot]=false;
barVisible[other]=false;
clearSlot2(slot);
clearSlot2(other);
}
return;
}
if (d2 == 1) {

// Stats are only rebuilt while neither unit has reached 255 at +136.
if (stateValues[  slot+136 ]<255&&stateValues[  other+136 ]<255) {

holdFire=false;
initZoneFromStats( other);
initZoneFromStats(slot);

}
return;
}
if (d2 == 4) {
stateValues[  slot+136 ]=stateValues[  other+136 ]=0;
if (other==0&&stateValues[  slot+24]<500)
auxCz++;
return;

}
if (d2 == 3) {
bombCounts[slot]++;
int k;
int b = readSignedBits(k=stateValues[  211 ]*56,fieldIds ,196613 , false);
if (!autoPlay&&((b>0&&bombCounts[slot]>=b)|| bombCounts[slot]+leftBarValues[slot]>=5) ) {
cursorRange[slot]=readSignedBits(k,fieldIds , 589853, false)-1;
cursorRange[other]=readSignedBits(k,fieldIds ,589862 , false)-1;
if (slot==0){
attackRounds++;
crashed=true;
auxCt=stateValues[  other+24]-stateValues[  slot+24];
auxCt=(auxCt<0)?0:auxCt;
}else{
attackRounds=0;
crashed=false;
auxCt=0;
bonusActive=false;
}
beginRound(slot);
}
else
stateValues[  other+24]=600;


// Both +136 values are cleared whether or not the round ended.
stateValues[  slot+136 ]=stateValues[  other+136 ]=0;


}
}

}

}

/**
 * Returns -1 when the variant's enable field is 0. ruleVariant decides which of two field sets is
 * packed.
 */
private int readUnitRule(int index) {
// rule records are 309 entries apart in the code table
int c = index*309;
int primary,secondary,tertiary,layer;
boolean flag;

if (GameLoader.mode == 0){
if (readSignedBits(c,codes ,65828 , false)==0)
return -1;
primary = readSignedBits(c,codes ,65834 , false);
secondary = readSignedBits(c,codes ,196901 , false);
tertiary = readSignedBits(c,codes ,131368 , false);

flag = readSignedBits(c,codes ,65827 , false)>0;
layer = readSignedBits(c,codes ,65835 , false)  ;
}else{
if (readSignedBits(c,codes ,65837 , false)==0)
return -1;
primary = readSignedBits(c,codes ,65843 , false)  ;
secondary = readSignedBits(c,codes ,196910 , false);
tertiary = readSignedBits(c,codes ,131377 , false);

flag = readSignedBits(c,codes ,65836 , false)>0;
layer = readSignedBits(c,codes ,65844 , false)  ;
}

return GameLoader.packKey(  layer,primary,secondary,tertiary , flag);
}

/**
 * Every check must pass. A mask of 15 or 255 means any, and a mask of 0 at fields 262325 through
 * 65722 means no requirement.
 */
private boolean ruleMatches(int code, int slot, int other) {
int i = code*309;

int l;
int v;

if ((v=readSignedBits(i,codes,131189 , false))!=0) {
l = stateValues[  223 ];
// Limits on slot 223: v 1 allows up to 915, v 2 up to 1300, and v 3 up to the slot's own +14
// value.
if (v==1&&l>915)return false;
if (v==2&&l>1300)return false;
if (v==3&&l>stateValues[  slot+14  ])return false;

}

if ((v=readSignedBits(i,codes ,131223 , false))!=15&&(v&stateValues[  slot+30  ])==0)return false;

if ((v=readSignedBits(i,codes ,131237 , false))!=15&&(v&stateValues[  other+30])==0)return false;


if ((v=readSignedBits(i,codes ,262325 , false))>0&&(stateValues[  slot+44  ]&v)==0)
	return false;

if ((v=readSignedBits(i,codes ,262335 , false))>0&&(stateValues[  other+44 ]&v)==0)
	return false;

if ((v=readSignedBits(i,codes ,262321 , false))>0&&((stateValues[  slot+48  ]&v)==0||
(readSignedBits(i,codes ,65711 , false)>0&&(stateValues[228]&stateValues[slot+48])>0)))
	return false;

if ((v=readSignedBits(i,codes ,262331 , false))>0&&((stateValues[  other+48  ]&v)==0||
(readSignedBits(i,codes ,65721 , false)>0&&(stateValues[228]&stateValues[other+48])>0)))
	return false;

if ((v=readSignedBits(i,codes ,65712 , false))>0&&(stateValues[  slot+46 ]&v)==0)
	return false;

if ((v=readSignedBits(i,codes,65722 , false))>0&&(stateValues[  other+46 ]&v)==0)
	return false;

if (readSignedBits(i,codes ,65600 , false)
	!=0&&stateValues[  slot+56 	]==0)
	return false;


if (readSignedBits(i,codes,65601 , false)
	!=stateValues[  slot+58 ])
	return false;


if (readSignedBits(i,codes,65602 , false)!=0){
// Needs slot+20 at its cap of 1000 and other+126 no higher than 1.
if (stateValues[  slot+20 ]<1000)
return false;
if (stateValues[  other+126 ]>1)
return false;
}

if ((v=readSignedBits(i,codes,262257 , false))!=15&&(stateValues[  slot+32]&v)==0)return false;

if ((v=readSignedBits(i,codes,524441 , false))!=255&&(stateValues[  slot+34]&v)==0)return false;

if ((v=readSignedBits(i,codes,524455 , false))!=255&&(stateValues[  other+34]&v)==0)return false;


// Side field: 3 means any and 4 means the same side as the other unit. Values 5 to 7 compare
// against slots 215 to 217 unless slot 215 holds 3, and any other value must equal the side
// exactly.
if ((v=readSignedBits(i,codes,196755 , false))!=3) {

l = stateValues[  slot+26 ];

if (v==4 && l!=stateValues[  other+26]){
return false;}
if (v==5&&stateValues[215]!=3&&l!=stateValues[215]){
return false;}
if (v==6&&stateValues[215]!=3&&l!=stateValues[216]){
return false;}
if (v==7&&stateValues[215]!=3&&l!=stateValues[217]){
return false;}
if (v!=4&&v!=5&&v!=6&&v!=7&&v!=l){
return false;}

}

if ((v=readSignedBits(i,codes,196769 , false))!=3) {

l = stateValues[  other+26 ];

if (v==4 && l!=stateValues[  slot+26]){
return false;}
if (v==5&&stateValues[215]!=3&&l!=stateValues[215]){
return false;}
if (v==6&&stateValues[215]!=3&&l!=stateValues[216]){
return false;}
if (v==7&&stateValues[215]!=3&&l!=stateValues[217]){
return false;}
if (v!=4&&v!=5&&v!=6&&v!=7&&v!=l){
return false;}

}

return true;
}

private void regenerateUnit(int index, int slot) {
int c;
final int formula= index*309;
if ( ( c = readSignedBits(formula ,  codes ,458786 , false) )> 0) {
	int tmp = computeAccelCurve(stateValues[  slot+12],c);
	// The curve can only lower c, because a negative result is ignored.
	c-=(tmp<0)?0:tmp;
} else c = 0;
applyStatDelta( c, slot);


if (readSignedBits(formula ,  codes ,65758 , false) > 0)
	if (autoPlay){
		// Under autoPlay only slot 0 is boosted, and only while holdFire is false.
		if (slot==0&&!holdFire) applyStatBoost(255, slot);
	}else applyStatBoost(computeSpeedFactor(slot), slot);


if (readSignedBits(formula ,  codes ,65630 , false) > 0) {
if ((c = readSignedBits(formula ,  codes ,458793 , false)) > 0){
	stateValues[  slot+20 ] += c;
	// slot+20 is capped at 1000, the level ruleMatches requires at field 65602.
	stateValues[  slot+20 ] =(stateValues[  slot+20 ]>1000)?1000:stateValues[  slot+20 ];
}
}

}
}
