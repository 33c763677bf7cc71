#!/bin/bash
# bash build.sh [maven goals]
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/r target/classes

# Maven takes each AAR as a jar (.mvn/): make it from its classes.jar
while ! mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt > target/deps.log; do
  missing=$(grep -o 'could not be resolved: .*\|Could not find artifact [^ ]*' target/deps.log |
    grep -o '[^ ,:]*:[^ ,:]*:jar:[^ ,:]*' | sort -u)
  [ -n "$missing" ] || { cat target/deps.log; exit 1; }
  for a in $missing; do
    IFS=: read -r g n _ v <<< $a
    d=~/.m2/repository/${g//.//}/$n/$v
    mvn -B -q -Dmaven.ext.class.path= dependency:get -Dtransitive=false -Dartifact=$g:$n:$v:aar
    unzip -p $d/$n-$v.aar classes.jar > $d/$n-$v.jar
  done
done

# Resources of the app and AARs, and the AARs' R classes (the app's R.java is committed)
args=(-S src/main/res)
for jar in $(tr : ' ' < target/cp.txt); do
  aar=${jar%.jar}.aar dir=target/aar/$(basename $jar .jar)
  [ -f $aar ] || continue
  unzip -qqo $aar 'res/*' AndroidManifest.xml R.txt -d $dir || true
  [ -d $dir/res ] && args+=(-S $dir/res)
  [ -s $dir/R.txt ] && pkgs=$pkgs:$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d '"' -f 2)
done
# Debian's aapt1 knows no <id> tag and no android:lStar
sed -i -E 's/<id name="([^"]+)" ?\/>/<item type="id" name="\1"\/>/g; s/<attr name="android:lStar" ?\/>//g' \
  target/aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -J target/r -F target/resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} "${args[@]}"
rm target/r/com/rennotra/pdfcompressor/R.java
javac -nowarn -d target/classes $(find target/r -name R.java)

exec mvn -B "${@:-verify}"
