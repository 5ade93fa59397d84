# Desempaqueta las AAR en target/classes (Maven no sabe hacerlo) y arma target/res.apk con sus R.
set -e
t=target/aar c=target/classes m=~/.m2/repository d=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
[ -f target/res.apk ] && exit 0
rm -rf $t && mkdir -p $t/r $t/x $c
mvn -q -Paar $d:collect -DoutputFile=$PWD/$t/list
echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>' > $t/pom.xml
awk -F: '/^   /&&!/org.jetbrains/&&(/androidx/||$5~/compile|runtime/){sub(/ +/,"",$1);print $1":"$2":"$4}' $t/list | sort -V |
  awk -F: '{v[$1" "$2]=$3} END {for (k in v) print k, v[k]}' | while read g a v; do
  p=$(grep -o '<packaging>[a-z]*' $m/${g//.//}/$a/$v/$a-$v.pom | cut -c12-)
  echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${p:-jar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done >> $t/pom.xml
echo '</dependencies></project>' >> $t/pom.xml
mvn -q -f $t/pom.xml $d:copy-dependencies -DoutputDirectory=lib
for f in $t/lib/*; do
  case $f in
    *.jar) unzip -qo $f -d $c ;;
    *.aar) x=$t/x/$(basename $f .aar); unzip -qo $f -d $x
      [ ! -f $x/classes.jar ] || unzip -qo $x/classes.jar -d $c; grep -o 'package="[^"]*' $x/AndroidManifest.xml | cut -c10- >> $t/pkgs ;;
  esac
done
find $t/x -path '*/res/values*' -name '*.xml' | xargs sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $(for r in $t/x/*/res; do echo -S $r; done) -F target/res.apk -J $t/r \
  --custom-package androidx.core --extra-packages $(sort -u $t/pkgs | grep -vx androidx.core | paste -sd:)
javac -nowarn -d $c $(find $t/r -name R.java)
