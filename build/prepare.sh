#!/bin/bash
# Runs in Maven's generate-sources phase (see pom.xml). With the build folder as $1 and the unpacked AARs as $2 it
#  1. gathers src/main/java, less the files named in build/excluded.txt, and stubs/java into included-sources,
#  2. builds the stand-in native libraries of stubs/native into native/,
#  3. links src/main/res with the AARs' res/ by aapt against Debian's framework-res.apk into the R classes
#     the code imports and the tree lacks, and into resources.ap_, which Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
mkdir -p "$out"
cd "$root"

aars=${2:-$root/build/aars/target/aars}

# 1. sources that compile (and no classes left from an earlier build, which would hide a missing one)
rm -rf "$out/classes"
src=$out/included-sources
mkdir -p "$src"
# (a developer may name a second list of his own in $EXCLUDED_EXTRA)
cat build/excluded.txt ${EXCLUDED_EXTRA:-} | sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's|^|/|' > "$out/excluded.rsync"
rsync -a --delete --delete-excluded --exclude-from="$out/excluded.rsync" src/main/java/ "$src/"
if [[ -d stubs/java ]]; then rsync -a stubs/java/ "$src/"; fi

# 2. stand-in native libraries
mkdir -p "$out/native"
jhome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [[ -e $c ]] || continue
  so=$out/native/lib$(basename "$c" .c).so
  if [[ ! -f $so || $c -nt $so ]]; then
    gcc -shared -fPIC -O1 -I"$jhome/include" -I"$jhome/include/linux" -o "$so" "$c"
  fi
done

# 3. resources
gen=$out/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
libres=$out/res-libs
rm -rf "$libres" "$gen" && mkdir -p "$libres" "$gen"
resargs=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 || true)
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    cp -r "$dir/res" "$libres/$name"
    # framework-res.apk is Android 10's: drop what only later releases define
    find "$libres/$name" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9])$' -exec rm -rf {} +
    resargs+=(-S "$libres/$name")
  fi
  [[ -n $pkg ]] && packages+=("$pkg")
done
# Debian's aapt is older than the AARs: <id> tags become <item type="id">, a styleable names an attribute once,
# a library gives no format to the platform's attributes, and attributes of later releases (android:lStar) go
python3 - "$libres" <<'PY'
import os, re, sys
for base, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(base, f)
        s = open(p, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'\s*<item name="android:lStar"[^<]*</item>', '', t)
        t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
        t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
        t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
        def dedupe(m):
            seen = set()
            def one(a):
                if a.group(1) in seen:
                    return ''
                seen.add(a.group(1))
                return a.group(0)
            return re.sub(r'<attr name="([^"]+)"(?:\s*/>|.*?</attr>)', one, m.group(0), flags=re.S)
        t = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, t, flags=re.S)
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
PY
# R classes that the code imports under its own packages and the tree does not hold
for pkg in $(grep -rhoE '^import +[a-z][A-Za-z0-9_.]*\.R(\.[a-z]+)?;?$' src/main/java stubs/java 2>/dev/null \
             | sed -E 's/^import +//; s/;$//; s/\.R(\.[a-z]+)?$//' | sort -u); do
  packages+=("$pkg")
done
extra=$(for pkg in "${packages[@]}"; do
  [[ $pkg == com.yy.dorlania || -f src/main/java/${pkg//.//}/R.java || -f stubs/java/${pkg//.//}/R.java ]] || echo "$pkg"
done | sort -u | paste -sd: -)
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${resargs[@]}" "${assets[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
props=$out/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.yy.dorlania
EOF
