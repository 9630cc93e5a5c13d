#!/usr/bin/env bash
# Run by Maven (generate-sources, see pom.xml):
#   android-resources.sh <basedir> <app package> <framework-res.apk> <android-all.jar>
#  1. unpacks every AAR listed in target/android/aars-{main,test}.txt (written by dependency:build-classpath)
#  2. merges their classes.jar (+ libs/*.jar) into target/android/classes-main / classes-test
#  3. compiles src/main/res + all AAR res/ with aapt v1 (no R for a package whose R.java src/main/java holds) -> target/android/resources.ap_ and
#     target/generated-sources/aapt/**/R.java: the app's R (everything) plus, per AAR package, an R with just the
#     symbols listed in that AAR's R.txt (values from the app's R.txt) - what AGP does; much less for javac than
#     aapt --extra-packages (a full R copy per package)
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where the apk/manifest are
#  5. target/android/android.jar = android-all minus its META-INF/*.kotlin_module (Kotlin 1.9 metadata that
#     Kotlin 1.7 refuses); used by kotlinc only
set -euo pipefail

base=$1 pkg=$2 framework_res=$3 android_all=$4
out=$base/target/android
gen=$base/target/generated-sources/aapt
cfg=$base/target/generated-test-resources/robolectric/com/android/tools
manifest=$base/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "$framework_res not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# aapt v1 cannot read a few constructs that aapt2-era AARs (and apps) contain; rewrite them:
#  - <id name="x"/>                  -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/> inside styleables (re-declares a framework attr) -> <attr name="android:x"/>
#  - <dimen name="x">30%</dimen> (fraction in a dimen)   -> <item name="x" type="dimen" format="fraction">30%</item>
#  - forward references "@id/x" in layouts etc. (aapt2 resolves them, aapt v1 does not) -> "@+id/x"
fix_res() { # <res dir>
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

rm -rf "$out/aar" "$out/classes-main" "$out/classes-test" "$out/res-app" "$gen" "$cfg"
mkdir -p "$out/aar" "$out/classes-main" "$out/classes-test" "$gen" "$cfg"

# resource dirs qualified for a newer API than framework-res.apk knows (e.g. material's values-v31 using
# @android:color/system_*) cannot compile; drop them from the AARs - the base variants are used instead
fw_api=$(aapt dump badging "$framework_res" | sed -n "s/^sdkVersion:'\([0-9]*\)'.*/\1/p")
drop_newer_api() { # <res dir>
  local d v
  for d in "$1"/*-v[0-9]*; do
    [ -d "$d" ] || continue
    v=$(sed -n 's/.*-v\([0-9][0-9]*\)\(-.*\)\{0,1\}$/\1/p' <<<"${d##*/}")
    if [ -n "$v" ] && [ "$v" -gt "$fw_api" ]; then rm -rf "$d"; fi
  done
}

res_args=()
declare -A lib_rtxt   # AAR package -> its R.txt file(s)
for scope in main test; do
  IFS=: read -r -a aars < <(tr -d '\n' < "$out/aars-$scope.txt"; echo)
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$out/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue   # test list includes the main ones
    extract "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$out/classes-$scope"
    done
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ -s "$dir/R.txt" ] && [ "$p" != "$pkg" ] && lib_rtxt[$p]+="$dir/R.txt"$'\n'
    if [ -d "$dir/res" ]; then drop_newer_api "$dir/res"; fix_res "$dir/res"; res_args+=(-S "$dir/res"); fi
  done
done
rm -f "$out"/classes-*/META-INF/MANIFEST.MF
# Kotlin 1.7 aborts on any .kotlin_module with metadata > 1.8 on its classpath (e.g. androidx.test:monitor 1.8.0).
# Dropping the file only hides that library's top-level Kotlin functions; its classes stay usable.
for m in "$out"/classes-*/META-INF/*.kotlin_module; do
  [ -f "$m" ] || continue
  read -r _ major minor _ < <(od -An -tu4 --endian=big -N16 "$m")
  if [ "$major" -gt 1 ] || [ "$minor" -gt 8 ]; then echo "dropping $m (Kotlin metadata $major.$minor)"; rm "$m"; fi
done

cp -r "$base/src/main/res" "$out/res-app"
# aapt v1 has no "navigation" resource type: compile res/navigation*/ as res/xml*/ (NavInflater only needs an XML
# resource) and add an R.navigation alias class after aapt ran.
nav_names=()
for d in "$out/res-app"/navigation*; do
  [ -d "$d" ] || continue
  mkdir -p "$out/res-app/xml${d##*/navigation}"
  for f in "$d"/*.xml; do nav_names+=("$(basename "$f" .xml)"); mv "$f" "$out/res-app/xml${d##*/navigation}/"; done
  rmdir "$d"
done
find "$out/res-app" -name '*.xml' -exec sed -i -e 's#"@navigation/#"@xml/#g' {} +
fix_res "$out/res-app"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# First -S wins: app first. Every library is an overlay (--auto-add-overlay adds their new resources).
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -S "$out/res-app" "${res_args[@]}" "${assets[@]}" \
  -I "$framework_res" \
  -J "$gen" --output-text-symbols "$out" \
  -F "$out/resources.ap_"

for p in "${!lib_rtxt[@]}"; do
  [ -f "$base/src/main/java/${p//.//}/R.java" ] && continue   # the first commit's own R (public.xml pins its ids)
  mkdir -p "$gen/${p//.//}"
  mapfile -t rtxts < <(printf '%s' "${lib_rtxt[$p]}")
  awk -v pkg="$p" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    !(($2 " " $3) in done) {
      done[$2 " " $3] = 1
      v = (($2 " " $3) in val) ? val[$2 " " $3] : ($1 == "int[]" ? "{ }" : "0")   # dropped resource
      if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "        public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "    public static final class %s {\n%s    }\n", types[i], body[types[i]]
      print "}"
    }' "$out/R.txt" "${rtxts[@]}" > "$gen/${p//.//}/R.java"
done

if [ ${#nav_names[@]} -gt 0 ]; then
  r=$gen/${pkg//.//}/R.java
  { sed '$d' "$r"
    echo "    public static final class navigation {"
    printf '%s\n' "${nav_names[@]}" | sort -u | sed 's#.*#        public static final int & = xml.&;#'
    echo "    }"
    echo "}"; } > "$r.tmp"
  mv "$r.tmp" "$r"
fi

cp "$android_all" "$out/android.jar"
zip -qd "$out/android.jar" 'META-INF/*.kotlin_module'

cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
echo "android-resources: $(ls "$out/aar" | wc -l) AARs, $(find "$gen" -name R.java | wc -l) R.java, $out/resources.ap_"
