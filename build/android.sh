#!/usr/bin/env bash
# Run by the Maven build (generate-sources), from the project root: unpacks the AARs that
# dependency:copy-dependencies put in target/aar, then links the app's resources with theirs
# through aapt2 into target/resources.ap_ (read by Robolectric) and R classes for the app and
# each library package. Resources named in commonlib/R.java keep the numbers given there. The app's
# resources are the last overlay, so they win over a library's of the same name.
set -euo pipefail
AAPT2=$1
FRAMEWORK=$2
T=target
rm -rf $T/aarx $T/flat $T/generated-sources/r
mkdir -p $T/aarx $T/flat $T/generated-sources/r $T/classes $T/aar-test/classes

overlays=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aarx/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$AAPT2" compile --dir "$dir/res" -o $T/flat/$name.zip
    overlays+=(-R $T/flat/$name.zip)
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

for aar in $T/aar-test/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $T/aar-test/classes/$(basename "$aar" .aar | sed 's/-[0-9.]*$//').jar
done

awk '/static final class/ { type = $5 }
     /public static final int/ { sub(";", "", $7); printf "com.calderel.crpro:%s/%s = 0x%08x\n", type, $5, $7 }' \
  src/main/java/com/calderel/commonlib/R.java > $T/stable-ids.txt

"$AAPT2" compile --dir src/main/res -o $T/flat/app.zip
"$AAPT2" link -o $T/resources.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --stable-ids $T/stable-ids.txt --auto-add-overlay \
  "${overlays[@]}" -R $T/flat/app.zip --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the project holds its own com.calderel.crpro.Manifest
rm -f $T/generated-sources/r/com/calderel/crpro/Manifest.java
